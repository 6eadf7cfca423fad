// Stands in for RxHttp's rxhttp.wrapper.exception.ParseException (the library is served by no registry reached
// here): the error a parser throws when the server answers with an error code; its message is the server's text.
package rxhttp.wrapper.exception

import java.io.IOException
import okhttp3.Response

class ParseException(val errorCode: String, message: String?, response: Response?) : IOException(message)
