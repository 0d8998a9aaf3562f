/*
 * Joins two sources by product id. The store's ProductDetails give name and price, and the
 * NATIVE_PRODS entry gives the texts and the termId. A product with no entry is still listed, with
 * empty description and button text, and its tap passes an empty termId.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProductDetails
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.listeners.ISubscribeClickListener
import com.pelbevan.thehindu.android.app.utils.Constants

/**
 * The store's plans: name and the first price of the first offer, with the call to action and
 * benefits of the NATIVE_PRODS entry of the same product id. A tap subscribes to that plan.
 */
class SubscriptionItemsAdapter(
    var context: Context,
    var list: List<ProductDetails>,
    var listener: ISubscribeClickListener
) : RecyclerView.Adapter<SubscriptionItemsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.subscription_native_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = list[position]
        // The first match wins. If NATIVE_PRODS is still empty when a row binds, that row shows
        // empty texts.
        val native = Constants.NATIVE_PRODS.firstOrNull { it.productId == product.productId }
        holder.title.text = product.name
        // This is the first phase of the first offer, so for an offer that opens with a free or
        // reduced phase it shows that phase's price, not the recurring one. A missing offer or
        // phase at any level gives "".
        holder.price.text = product.subscriptionOfferDetails?.getOrNull(0)
            ?.pricingPhases?.pricingPhaseList?.getOrNull(0)?.formattedPrice ?: ""
        holder.description.text = native?.description ?: ""
        holder.buy.text = native?.cta ?: ""
        val subscribe = View.OnClickListener {
            listener.onSubscribeClick(product.productId, native?.termId ?: "", product)
        }
        // The button and the whole row share one listener, so either tap makes the same subscribe
        // call.
        holder.buy.setOnClickListener(subscribe)
        holder.itemView.setOnClickListener(subscribe)
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val price: TextView = view.findViewById(R.id.price)
        val description: TextView = view.findViewById(R.id.description)
        val buy: Button = view.findViewById(R.id.buyButton)
    }
}
