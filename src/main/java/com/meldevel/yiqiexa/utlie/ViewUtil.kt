/*
 * Small view helpers: password visibility on an EditText, a text-change shortcut that passes on
 * only the final text, and layout params for a row of page-indicator dots in which the selected
 * dot is drawn wider. Every size is given in dp and turned into pixels with the screen density, so
 * the dots keep their proportions on any screen.
 */
package com.meldevel.yiqiexa.utlie

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * Shows the password in clear text and keeps the cursor at the end.
 */
fun showPassword(editText: EditText) {
    editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
    // A selection at text.length puts the cursor after the last character, for example at 9 for a
    // nine-character password.
    editText.setSelection(editText.text.length)
}

/**
 * Masks the password again and keeps the cursor at the end.
 */
fun hidePassword(editText: EditText) {
    editText.transformationMethod = PasswordTransformationMethod.getInstance()
    editText.setSelection(editText.text.length)
}

/**
 * Calls afterTextChanged with the new text after every change.
 */
fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            // Kotlin's toString on a nullable receiver never throws, so the callback always
            // receives a non-null String.
            afterTextChanged.invoke(editable.toString())
        }
    })
}

/**
 * Size of the selected indicator dot in a LinearLayout row: a 14dp by 5dp bar, 3dp apart.
 */
fun ImageView.setYesLayout(context: Context) {
    layoutParams = indicatorParams(context, 14f)
}

/**
 * Size of an unselected indicator dot in a LinearLayout row: 5dp square, 3dp apart.
 */
fun ImageView.setNoLayout(context: Context) {
    layoutParams = indicatorParams(context, 5f)
}

private fun indicatorParams(context: Context, widthDp: Float): LinearLayout.LayoutParams {
    val density = context.resources.displayMetrics.density
    // Adding 0.5f before toInt rounds to the nearest pixel. At density 2.75, 5dp is 13.75 + 0.5 =
    // 14.25, which gives 14px tall, and 14dp is 38.5 + 0.5 = 39px wide.
    val params = LinearLayout.LayoutParams((widthDp * density + 0.5f).toInt(), (5f * density + 0.5f).toInt())
    val margin = (3f * density + 0.5f).toInt()
    // Only the left and right margins are set, 3dp each, so neighbouring dots sit 6dp apart.
    params.setMargins(margin, 0, margin, 0)
    return params
}
