/*
 * Builds one Retrofit instance per BasicClient the first time authClient is read, using an OkHttp
 * client with 60-second read and connect timeouts and a SimpleXML converter; each later read
 * returns that same instance.
 */
package allradio.podcast

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import java.util.concurrent.TimeUnit

class BasicClient(var value: String) {
    private var retrofit: Retrofit? = null

    val authClient: Retrofit
        get() {
            // Changing value after the first read has no effect, because the cached instance keeps
            // the base URL it was built with.
            if (this.retrofit == null) {
                val builder = Retrofit.Builder()
                    .baseUrl(value+"/")
                    .client(
                        OkHttpClient().newBuilder()
                            .readTimeout(60, TimeUnit.SECONDS)
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .build()
                    )
                builder
                    .addConverterFactory(SimpleXmlConverterFactory.create())
                retrofit = builder.build()
            }

            return retrofit!!
        }
}
