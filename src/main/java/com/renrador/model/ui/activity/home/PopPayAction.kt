/*
 * Click action for a pay popup button: it closes the popup, restores full background opacity and
 * starts payItem. b.element is read at click time, so later changes to the shared IntRef are used.
 */
package com.renrador.model.ui.activity.home

import android.widget.Button

import com.renrador.model.ui.view.CustomPopWindow

import kotlin.jvm.internal.Ref

class PopPayAction(val popWindow:CustomPopWindow,val fragment: Home3Fragment, val id: Int, val code: String,val b:Ref.IntRef): Function1<Button,Unit> {

    override fun invoke(view: Button) {
        popWindow.dissmiss()
        fragment.bgAlpha(1f)
        fragment.payItem(id, code,b.element)


    }
}
