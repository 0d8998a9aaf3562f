package com.pelbevan.thehindu.android.app.models.articles

/** One favourite article as the getarticles server returns it (Gson). */
data class ArticleDetailModel(
    var articleId: String = "",
    var title: String = "",
    var description: String = "",
    var publicationName: String = "",
    var issueDate: String = "",
)
