/*
 * Holds the static helpers RequestManager uses at both ends of a request. They log outgoing
 * requests, turn header maps into Header arrays and back, and read the ErrorCode and ErrorMessage
 * headers that decide how a result is classified. They also append success headers for file
 * downloads.
 */
package com.myapp.base.server_requests;

import com.myapp.base.utils.MyLog;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.message.BufferedHeader;
import cz.msebera.android.httpclient.util.CharArrayBuffer;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ServerUtils {

    /**
     * Header names are compared exactly, case included, because they are used as LinkedHashMap
     * keys.
     */
    public static String RESPONSE_ERROR_CODE = "ErrorCode";
    public static String RESPONSE_ERROR_MESSAGE = "ErrorMessage";

    // lower-case alternatives of the header names
    public static String RESPONSE_ERROR_CODE_2 = "errorCode";
    public static String RESPONSE_ERROR_MESSAGE_2 = "errorMessage";




    /**
     * A null map is logged as a pair of quotes instead of being skipped.
     */
    public static void writeLogRequest(MyLog mLog, String URL, LinkedHashMap<String, String> reuestParams) {


        mLog.advancedLog("request :: =================OutRequest=====================");
        mLog.advancedLog("request :: Url "+URL);
        if (reuestParams == null) {
            mLog.advancedLog("request :: Params "+"\"\"");

        } else {
            mLog.advancedLog("request :: Params "+reuestParams.toString());
        }
        mLog.advancedLog("request :: ------------------------------------------------");
    }

    /**
     * Keeps the LinkedHashMap insertion order; an empty map gives an empty array, and a null map
     * throws NullPointerException.
     */
    public static Header[] getRequestHeaders(LinkedHashMap<String, String> requestHeaders) {
        ArrayList<String> aList = new ArrayList<String>(requestHeaders.keySet());
        Header[] headers = new Header[aList.size()];
        for (int i = 0; i < requestHeaders.size(); i++) {

            headers[i] = new BasicHeader(aList.get(i), requestHeaders.get(aList.get(i)));

        }
        return headers;
    }

    /**
     * A later header with the same name overwrites an earlier one, which lets appended success
     * headers win. Each element must be a BufferedHeader, or the cast throws ClassCastException.
     */
    public static LinkedHashMap<String, String> getResponseHeaders(Header[] headers) {
        if (headers == null) {
            return null;
        }
        LinkedHashMap<String, String> responseHeaders = new LinkedHashMap<String, String>();
        for (int i = 0; i < headers.length; i++) {
            BufferedHeader h = (BufferedHeader) headers[i];
            responseHeaders.put(h.getName(), h.getValue());

        }
        return responseHeaders;
    }

    /**
     * Name and value must match exactly, case included, so errorCode: Success or ErrorCode:
     * success do not count.
     */
    public static boolean isSuccessErrorCode(Header[] headers){
        for (int i = 0; i < headers.length; i++) {
            if(headers[i].getName().equals("ErrorCode")
                    && headers[i].getValue().equals("Success")){
                return true;
            }
        }

        return false;
    }

    /**
     * Prefers ErrorCode over errorCode and returns -1 when neither is present. A non-numeric value
     * throws NumberFormatException, and a null map throws NullPointerException; both reach the
     * caller.
     */
    public static int getResponseErrorCode(LinkedHashMap<String, String> responseHeaders) {

        try {
            if (responseHeaders.containsKey(RESPONSE_ERROR_CODE)) {

                String _errorCode = responseHeaders.get(RESPONSE_ERROR_CODE);
                return Integer.parseInt(_errorCode);
            } else if (responseHeaders.containsKey(RESPONSE_ERROR_CODE_2)) {

                String _errorCode = responseHeaders.get(RESPONSE_ERROR_CODE_2);
                return Integer.parseInt(_errorCode);
            }else{
                // no error code header found
                return -1;
            }

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Reads only the ErrorMessage name, not errorMessage. A missing key gives "", and the
     * NullPointerException from a null map is caught and also gives "".
     */
    public static String getResponseErrorMessage(LinkedHashMap<String, String> responseHeaders) {

        String errorMessage = "";
        try {
            if (responseHeaders.containsKey(RESPONSE_ERROR_MESSAGE)) {
                errorMessage = responseHeaders.get(RESPONSE_ERROR_MESSAGE);
            }

        } catch (Exception e) {
            return errorMessage;
        }
        return errorMessage;
    }

    /**
     * Returns a new array two longer than headers. With 5 headers, indices 0 to 4 keep the
     * originals and indices 5 and 6 hold ErrorCode: 0 and ErrorMessage: success.
     */
    public static Header[] addSuccessToResponseHeaders(Header[] headers){
        Header[] newHeaders = new Header[headers.length+2];
        for (int i = 0; i < headers.length; i++) {
            newHeaders[i] = headers[i];
        }

        //add the error code as success
        CharArrayBuffer buffer = new CharArrayBuffer(0);
        buffer.append(RESPONSE_ERROR_CODE);
        buffer.append(": 0");
        // BufferedHeader splits the buffer at the colon into name and value, and the value is
        // trimmed, so it reads back as "0".
        newHeaders[newHeaders.length-2]=new BufferedHeader(buffer);

        //add the error msg as success
        CharArrayBuffer buffer2 = new CharArrayBuffer(0);
        buffer2.append(RESPONSE_ERROR_MESSAGE);
        buffer2.append(": success");
        newHeaders[newHeaders.length-1]=new BufferedHeader(buffer2);

        return newHeaders;
    }



}
