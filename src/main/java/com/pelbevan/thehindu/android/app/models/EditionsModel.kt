package com.pelbevan.thehindu.android.app.models

/** One edition of the editions list (Gson, "publications"[]); title like "BusinessLine - Chennai". */
data class EditionsModel(var id: String = "", var title: String = "")
