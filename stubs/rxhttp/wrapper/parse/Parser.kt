// Stands in for RxHttp's rxhttp.wrapper.parse.Parser (the library is served by no registry reached here):
// turns an OkHttp response into the value a request emits.
package rxhttp.wrapper.parse

import okhttp3.Response

interface Parser<T> {
    fun onParse(response: Response): T
}
