/*
 * When a row is tapped, this keeps a single selected language in the adapter's list. It clears the
 * old selection, marks the tapped one, and redraws only the rows that changed.
 */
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
            val clickedItem = languages[itemPos]

            // Tapping the row that is already selected does nothing, so a tap cannot clear the
            // selection.
            if (!clickedItem.selected) {
                // Unselect the previous item first, redrawing its row.
                languages.firstOrNull { it.selected }?.apply {
                    selected = false
                    notifyItemChanged(languages.indexOf(this))
                }

                // This branch runs only when the item was unselected, so the negation always sets
                // it to true.
                clickedItem.selected = !clickedItem.selected
                notifyItemChanged(itemPos)
            }
        }
    }
}
