package com.github.kr328.clash.design.preference

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.github.kr328.clash.design.R
import com.github.kr328.clash.design.util.layoutInflater

/** One row of a preference screen, bound to a value. */
interface Preference {
    val view: View

    /** Shows the bound value again, after it was changed elsewhere. */
    fun refresh()
}

/** A vertical list of preferences; [onChanged] runs after the user changed any value. */
class PreferenceScreen(val context: Context, val onChanged: () -> Unit) {
    val root: LinearLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
}

fun preferenceScreen(
    context: Context,
    onChanged: () -> Unit = {},
    block: PreferenceScreen.() -> Unit,
): PreferenceScreen {
    return PreferenceScreen(context, onChanged).apply(block)
}

fun PreferenceScreen.category(text: Int) {
    val view = context.layoutInflater.inflate(R.layout.preference_category, root, false) as TextView
    view.setText(text)
    root.addView(view)
}

/** A row with a title, a summary and an optional switch; [bind] shows the value. */
internal class ItemPreference(
    screen: PreferenceScreen,
    title: Int,
    private val bind: ItemPreference.() -> Unit,
) : Preference {
    override val view: View = screen.context.layoutInflater.inflate(R.layout.preference_item, screen.root, false)
    val summaryView: TextView = view.findViewById(R.id.summary_view)
    val switchView: SwitchCompat = view.findViewById(R.id.switch_view)

    init {
        view.findViewById<TextView>(R.id.title_view).setText(title)
        screen.root.addView(view)
    }

    override fun refresh() = bind()
}
