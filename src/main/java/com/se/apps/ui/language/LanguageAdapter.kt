/*
 * Feeds a fixed list of LanguageModel entries into a RecyclerView, one item_language row each.
 * onCreateViewHolder inflates a row and the inner holder finds its flag image and name label once.
 * onBindViewHolder then fills them from the model at that position, picks the text gravity from
 * the language code, sets the row background from the selected flag and attaches a click listener
 * built from this adapter and the holder.
 */
package com.se.apps.ui.language

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.phone.touchalarm.antitheft.R
import com.se.apps.data.model.LanguageModel
import com.se.apps.ui.base.BaseActivity
import app.language.LanguageItemClickListener

class LanguageAdapter(ctx: BaseActivity<*, *, *>, arrLanguage: List<LanguageModel>)
    : RecyclerView.Adapter<LanguageAdapter.ItemViewHolder>() {

    // region Variables
    val activity: BaseActivity<*, *, *> = ctx
    /**
     * Created on the first onCreateViewHolder call and reused for every later row.
     */
    private val inflater: Lazy<LayoutInflater> = lazy { activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater }

    val languages = arrLanguage
    // endregion

    // region RecyclerView.Adapter
    override fun getItemCount(): Int {
        return languages.size
    }

    override fun onBindViewHolder(holderItem: ItemViewHolder, position: Int) {
        if (languages.size > 0) {
            val model = languages[position]

            // languageId is passed straight in as a drawable resource id, so it must name a flag
            // image.
            holderItem.flagImage.setImageResource(model.languageId)

            holderItem.nameText.text = model.languageName

            // Arabic, Persian and Urdu names are aligned to the absolute left
            val code = model.languageCode.orEmpty()
            // START follows the layout direction, so in an RTL layout it would put these names on
            // the right, while LEFT stays left. A code such as "fa-IR" takes this branch, and a
            // null code falls through to START.
            if (code.startsWith("ar") || code.startsWith("fa") || code.startsWith("ur")) {
                holderItem.nameText.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            } else {
                holderItem.nameText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }

            if (model.selected) {
                holderItem.itemView.setBackgroundResource(R.drawable.btn_language_item_selected)
            } else {
                holderItem.itemView.setBackgroundResource(R.drawable.btn_language_item)
            }

            holderItem.itemView.setOnClickListener(LanguageItemClickListener(this, holderItem))
        }
    }

    override fun onCreateViewHolder(parentView: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot is false: the parent only supplies layout params, and RecyclerView attaches
        // the row itself.
        val view = inflater.value.inflate(R.layout.item_language, parentView, false)
        return ItemViewHolder(view!!)
    }
    // endregion

    // region ItemViewHolder
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flagImage: ImageView = view.findViewById(R.id.img_flag)
        val nameText: TextView = view.findViewById(R.id.lbl_name)
    }
    // endregion
}
