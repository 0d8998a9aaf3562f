/*
 * Callback that reports a subscribe tap with its product, term and optional billing product
 * details.
 */
package com.pelbevan.thehindu.android.app.listeners

import com.android.billingclient.api.ProductDetails

interface ISubscribeClickListener {
    fun onSubscribeClick(productId: String, termId: String, product: ProductDetails?)
}
