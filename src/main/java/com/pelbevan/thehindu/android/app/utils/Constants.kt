package com.pelbevan.thehindu.android.app.utils

import com.pelbevan.thehindu.android.app.models.ProductModel

object Constants {
    /** The in-app products the access service offers; filled by CommonUtils.checkIfUserHasAccess. */
    @JvmField
    val NATIVE_PRODS: MutableList<ProductModel> = mutableListOf()
}
