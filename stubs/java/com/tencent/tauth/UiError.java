// Stand-in for the QQ open SDK's com.tencent.tauth.UiError (the vendor's jar is not served).
package com.tencent.tauth;

/**
 * Empty here; the QQ SDK's UiError carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
