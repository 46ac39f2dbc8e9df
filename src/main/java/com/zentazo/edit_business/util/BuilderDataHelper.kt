/*
 * Builds the list of function items for the editor's bottom menu, choosing which entries appear
 * from the current editor mode in YoneEditorContext. configFuncItems checks the mode first and
 * either hands off to configHotNewsItems or assembles its own list in a fixed order. Both paths
 * build every item through createFuncItem, which wraps the FuncItem builder. The title constants
 * are the only titles these items receive, and each call returns a new list.
 */
package com.zentazo.edit_business.util

import com.zentazo.edit_business.R
import com.zentazo.edit_business.nav.FuncItem
import com.zentazo.edit_platform.YoneEditorContext

object BuilderDataHelper {
    const val EDITOR_SUBTITLE_TITLE = "字幕编辑"
    const val EDITOR_MARK_TITLE = "打码"
    const val EDITOR_ADD_MARK_TITLE = "新增打码"
    const val EDITOR_ADD_PIP_TITLE = "画中画"
    const val EDITOR_ADD_NEW_TXT_TITLE = "新增文本"
    const val EDITOR_SUBTITLE_STYLE_TITLE = "字幕样式"
    const val EDITOR_BACKGROUND_SET = "背景设置"
    const val EDITOR_EDITOR_MARK_TITLE = "编辑打码"

    fun createFuncItem(
        title: String,
        icon: Int,
        children: List<FuncItem>? = null
    ): FuncItem {
        return FuncItem.Builder()
            .title(title)
            .icon(icon)
            .apply {
                // apply keeps the chain returning the builder, so children() is called only for a
                // non-null list and the builder keeps its own default otherwise; an empty list is
                // still passed through.
                children?.let { children(it) }
            }
            .build()
    }

    fun configFuncItems(mEditorContext: YoneEditorContext): ArrayList<FuncItem> {
        // Hot-news mode returns early, so none of the later mode checks run for it.
        if (mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_hot_news)) return configHotNewsItems()

        val data = arrayListOf<FuncItem>()

        // typeClip is true when the editor is type_default, and then both subtitle entries (first
        // and last) are left out. For example, with type_default true and none of the three modes
        // below matching, the list is mark group, picture-in-picture and new text: three items.
        val typeClip = mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default)
        if (!typeClip) {
            val subTitleItem =
                createFuncItem(EDITOR_SUBTITLE_TITLE, R.mipmap.yone_edit_subtitle_edit_icon)
            data.add(subTitleItem)
        }

        // In these three modes the mark entry is a single flat edit-mark item. In every other
        // non-hot-news mode it is a parent item holding two children, add and edit.
        if (mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_explain) ||
            mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_choose_wisely_will) ||
            mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.mode_create)
        ) {
            data.add(createFuncItem(EDITOR_EDITOR_MARK_TITLE, R.mipmap.yone_edit_bottom_water_mark))
        } else {
            val addMark = createFuncItem(
                EDITOR_ADD_MARK_TITLE, R.mipmap.yone_edit_add_water_mark_index
            )
            val editorMark =
                createFuncItem(EDITOR_EDITOR_MARK_TITLE, R.mipmap.yone_edit_bottom_water_mark)
            // The parent reuses the add-mark icon, and its children are kept in the order add,
            // then edit.
            val markItem = createFuncItem(
                EDITOR_MARK_TITLE,
                R.mipmap.yone_edit_add_water_mark_index,
                listOf(addMark, editorMark)
            )
            data.add(markItem)
        }

        val pipItem =
            createFuncItem(EDITOR_ADD_PIP_TITLE, R.mipmap.yone_edit_bottom_pip)
        data.add(pipItem)

        val addNewTxt =
            createFuncItem(EDITOR_ADD_NEW_TXT_TITLE, R.mipmap.yone_edit_bottom_txt)
        data.add(addNewTxt)

        // This uses the same condition as the first subtitle item, so the two subtitle entries are
        // either both present or both absent.
        if (!typeClip) {
            val subTitleStyle =
                createFuncItem(EDITOR_SUBTITLE_STYLE_TITLE, R.mipmap.yone_edit_bottom_txt_style)
            data.add(subTitleStyle)
        }

        return data
    }

    /**
     * Hot-news mode always gets exactly three items, in this order: new text, subtitle style,
     * background.
     */
    private fun configHotNewsItems(): ArrayList<FuncItem> {
        val data = arrayListOf<FuncItem>()

        val addNewTxt =
            createFuncItem(EDITOR_ADD_NEW_TXT_TITLE, R.mipmap.yone_edit_bottom_txt)
        data.add(addNewTxt)

        val subTitleStyle =
            createFuncItem(EDITOR_SUBTITLE_STYLE_TITLE, R.mipmap.yone_edit_bottom_txt_style)
        data.add(subTitleStyle)

        val backgroundSetItem =
            createFuncItem(EDITOR_BACKGROUND_SET, R.mipmap.yone_edit_bottom_change_bg)
        data.add(backgroundSetItem)

        return data
    }
}
