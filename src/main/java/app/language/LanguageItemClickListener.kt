package app.language

import android.view.View
import com.se.apps.ui.language.LanguageAdapter

class LanguageItemClickListener(
    val adapter: LanguageAdapter,
    val holder: LanguageAdapter.ItemViewHolder,
) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.apply {
            val itemPos = holder.absoluteAdapterPosition
            val languages = languages
            val clickedItem = languages[itemPos]

            // A click on the already selected item changes nothing.
            if (!clickedItem.selected) {
                // Unselect the previous item first, passing its index to f.
                languages.firstOrNull { it.selected }?.apply {
                    selected = false
                    f(languages.indexOf(this))
                }

                // This always sets true, since selected was false here.
                clickedItem.selected = !clickedItem.selected
                f(itemPos)
            }
        }
    }
}
