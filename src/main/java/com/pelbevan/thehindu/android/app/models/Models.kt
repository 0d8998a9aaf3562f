package com.pelbevan.thehindu.android.app.models

import java.io.Serializable

/** One issue of the issues server (Gson); publishedDate is "YYYY-MM-DDT00:00:00Z". */
data class IssuesModel(
    var id: String = "",
    var title: String = "",
    var coverImageSmallUri: String = "",
    var publishedDate: String = "",
    var url: String = "",
) : Serializable

/** An in-app product offered by the access service (response variables product_id_Na ...). */
class ProductModel {
    var productId: String = ""
    var termId: String = ""
    var productName: String = ""
    var cta: String = ""
    var description: String = ""
    var banner: String = ""
}

/** One row of the app settings list. */
class AppSettingItem(val setting: String)
