// Stand-in for the Piano Composer experience request.
package io.piano.android.composer.model

class ExperienceRequest private constructor(val url: String?) {
    class Builder {
        private var url: String? = null

        fun url(url: String): Builder = apply { this.url = url }

        fun build(): ExperienceRequest = ExperienceRequest(url)
    }
}
