/*
 * Wraps two HTTP clients behind a process-wide singleton and turns every request outcome into a
 * ServerResponse. Each request method logs the request through ServerUtils, sets a timeout on one
 * of the shared clients, turns the header map into HTTP headers and hands a response handler to
 * the client. Every handler passes its result to handleSuccessResponse or handleFailedResponse.
 * These classify the result, tell the listener first and then, when asked, send a local broadcast.
 * Timeout changes persist on the shared clients, so each request method sets its own value before
 * sending.
 */
package com.myapp.base.server_requests;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.myapp.base.utils.BaseUtils;
import com.myapp.base.utils.MyLog;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.util.LinkedHashMap;

public class RequestManager {

    /**
     * Action of the local broadcast sent by sendMessage; when broadcasting is enabled it carries
     * successful responses as well as failures.
     */
    public static final String SERVER_ERROR_BROADCAST = "serverErrorIntent";
    /**
     * Created once by getInstance; every later call returns this object and ignores its context
     * and log arguments.
     */
    private static RequestManager mInstance;

    /**
     * Written only in the constructor, so it keeps the context given to the first getInstance
     * call. It serves as the request context, the key for cancelRequest and the
     * LocalBroadcastManager context.
     */
    private static Context mcContext;

    /**
     * Used by the methods whose names lack Sync. Each of them overwrites its timeout before
     * sending, and that value stays in effect for later requests until another method changes it.
     */
    private AsyncHttpClient client;
    /**
     * Used by the Sync methods and set up with the same values as client; cancelSyncRequest
     * targets it.
     */
    private UploadSyncHttpClient SyncClient;
    protected MyLog mLog;


    /**
     * Private, so instances come only from getInstance. Both clients retry up to 3 times with a
     * 2000 ms pause between retries, wait 3 s to connect and 80 s for a response. They send URLs
     * exactly as given, with no URL encoding applied.
     */
    private RequestManager(Context context, MyLog log) {
        mcContext = context;
        mLog=log;

        client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(3, 2000);
        client.setConnectTimeout(3 * 1000);
        client.setResponseTimeout(80 * 1000);
        client.setURLEncodingEnabled(false);

        //// sync client

        //set timeout here...
        SyncClient = new UploadSyncHttpClient();
        SyncClient.setMaxRetriesAndTimeout(3, 2000);
        SyncClient.setConnectTimeout(3 * 1000);
        SyncClient.setResponseTimeout(80 * 1000);
        SyncClient.setURLEncodingEnabled(false);
    }

    /**
     * Synchronized so two concurrent first calls cannot build two instances; the context is then
     * held in a static field for the life of the instance.
     */
    public static synchronized RequestManager getInstance(Context context, MyLog log) {
        if (mInstance == null) {
            mInstance = new RequestManager(context,log);
        }
        return mInstance;
    }

    /**
     * Sends a GET through client, with reuestParams turned into request headers rather than query
     * parameters. The map must be non-null because getRequestHeaders reads its key set. A body
     * reaches handleSuccessResponse as bytes that are decoded to a String, and failures reach
     * handleFailedResponse with the status code.
     */
    public void GET_Request(String url,
                            LinkedHashMap<String, String> reuestParams,
                            final SendResponseBroadcast sendResponseBroadcast,
                            final ResponseListener listener,
                            int timeout,
                            final String tag) {

        ServerUtils.writeLogRequest(mLog,url, reuestParams);

        // Replaces the 80 s default from the constructor for this request and for every later one
        // on client until another method sets it.
        client.setResponseTimeout(timeout);
        client.get(mcContext, url, ServerUtils.getRequestHeaders(reuestParams), null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                handleSuccessResponse(headers, response, sendResponseBroadcast,listener,tag);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

                handleFailedResponse(statusCode, headers, errorResponse, sendResponseBroadcast, throwable, listener,tag);

            }
        });
    }

    /**
     * Same as GET_Request but through SyncClient; reuestParams are again sent as headers and no
     * query parameters are added.
     */
    public void GET_SyncRequest(String url,
                                LinkedHashMap<String, String> reuestParams,
                                final SendResponseBroadcast sendResponseBroadcast,
                                final ResponseListener listener,
                                int timeout,
                                final String tag) {
        ServerUtils.writeLogRequest(mLog,url, reuestParams);
        SyncClient.setResponseTimeout(timeout);
        SyncClient.get(mcContext, url, ServerUtils.getRequestHeaders(reuestParams), null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                handleSuccessResponse(headers, response, sendResponseBroadcast,listener,tag);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

                handleFailedResponse(statusCode, headers, errorResponse, sendResponseBroadcast, throwable,listener,tag);

            }
        });
    }

    /**
     * Also passes extraParams as RequestParams, which the client appends to the GET URL as a query
     * string; the headers still come from reuestParams.
     */
    public void GET_SyncRequest(String url,
                                LinkedHashMap<String, String> reuestParams,
                                RequestParams extraParams,
                                final SendResponseBroadcast sendResponseBroadcast,
                                final ResponseListener listener,
                                int timeout,
                                final String tag) {

        ServerUtils.writeLogRequest(mLog,url, reuestParams);
        SyncClient.setResponseTimeout(timeout);
        SyncClient.get(mcContext, url, ServerUtils.getRequestHeaders(reuestParams), extraParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                handleSuccessResponse(headers, response, sendResponseBroadcast,listener,tag);


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

                handleFailedResponse(statusCode, headers, errorResponse, sendResponseBroadcast, throwable,listener,tag);

            }
        });


    }

    /**
     * Posts requestBody as a UTF-8 StringEntity declared as text/xml; requestHeaders must be
     * non-null and become the request headers.
     */
    public void POST_Request(String url,
                             LinkedHashMap<String, String> requestHeaders,
                             String requestBody,
                             final SendResponseBroadcast sendResponseBroadcast,
                             final ResponseListener listener,
                             int timeout,
                             final String tag) {

        ServerUtils.writeLogRequest(mLog,url, requestHeaders);
        StringEntity entity = new StringEntity(requestBody, "UTF-8");
        client.setResponseTimeout(timeout);
        client.post(mcContext, url, ServerUtils.getRequestHeaders(requestHeaders), entity, ContentType.create("text/xml", Consts.UTF_8).toString(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                handleSuccessResponse(headers, responseBody, sendResponseBroadcast,listener,tag);


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

                handleFailedResponse(statusCode, headers, errorResponse, sendResponseBroadcast, throwable,listener,tag);

            }
        });
    }

    /**
     * Same as POST_Request, but the body is declared as application/json.
     */
    public void POST_RequestJSON(String url,
                                 LinkedHashMap<String, String> requestHeaders,
                                 String requestBody,
                                 final SendResponseBroadcast sendResponseBroadcast,
                                 final ResponseListener listener,
                                 int timeout,
                                 final String tag) {


        ServerUtils.writeLogRequest(mLog,url, requestHeaders);
        StringEntity entity = new StringEntity(requestBody, "UTF-8");
        client.setResponseTimeout(timeout);
        client.post(mcContext, url, ServerUtils.getRequestHeaders(requestHeaders), entity, ContentType.APPLICATION_JSON.toString(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                handleSuccessResponse(headers, responseBody, sendResponseBroadcast,listener,tag);



            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {


                handleFailedResponse(statusCode, headers, errorResponse, sendResponseBroadcast, throwable,listener,tag);

            }
        });
    }

    /**
     * Sends the same text/xml post as POST_Request, but through SyncClient instead of client.
     */
    public void POST_SyncHTTPRequestWithBodyXML(
            String url,
            LinkedHashMap<String, String> requestHeaders,
            String requestBody,
            final SendResponseBroadcast sendResponseBroadcast,
            final ResponseListener listener,
            int timeout,
            final String tag) {



        ServerUtils.writeLogRequest(mLog,url, requestHeaders);
        StringEntity entity = new StringEntity(requestBody, "UTF-8");

        SyncClient.setResponseTimeout(timeout);
        SyncClient.post(mcContext, url, ServerUtils.getRequestHeaders(requestHeaders), entity, ContentType.create("text/xml", Consts.UTF_8).toString(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                handleSuccessResponse(headers, responseBody, sendResponseBroadcast,listener,tag);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

                handleFailedResponse(statusCode, headers, errorResponse, sendResponseBroadcast, throwable,listener,tag);

            }
        });
    }

    /**
     * Declares the body as application/x-www-form-urlencoded in UTF-8, whatever the name says. The
     * string is sent unchanged, and no form encoding is applied here.
     */
    public void POST_SyncHTTPRequestWithJSONXML(
            String url,
            LinkedHashMap<String, String> requestHeaders,
            String requestBody,
            final SendResponseBroadcast sendResponseBroadcast,
            final ResponseListener listener,
            int timeout,
            final String tag) {


        ServerUtils.writeLogRequest(mLog,url, requestHeaders);
        StringEntity entity = new StringEntity(requestBody, "UTF-8");
        SyncClient.setResponseTimeout(timeout);
        SyncClient.post(mcContext, url, ServerUtils.getRequestHeaders(requestHeaders), entity, ContentType.create("application/x-www-form-urlencoded", Consts.UTF_8).toString(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                handleSuccessResponse(headers, responseBody, sendResponseBroadcast,listener,tag);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

                handleFailedResponse(statusCode, headers, errorResponse, sendResponseBroadcast, throwable,listener,tag);

            }
        });


    }

    /**
     * Uploads bodyEntity as application/octet-stream through SyncClient and forwards upload
     * progress to the listener.
     */
    public void POST_SyncHTTPRequestWithBodyEntity(
            String url,
            LinkedHashMap<String, String> requestHeaders,
            UploadChunkBytesEntity bodyEntity,
            final SendResponseBroadcast sendResponseBroadcast,
            final ResponseListener listener,
            int timeout,
            final String tag) {

        ServerUtils.writeLogRequest(mLog,url, requestHeaders);


        // The same handler object is given to bodyEntity.setProgressHandler and to post, so
        // progress callbacks and the final result arrive in one place.
        UploadRequestAsynchttpResponseHandler asyncResponseHandler = new UploadRequestAsynchttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                handleSuccessResponse(headers, response, sendResponseBroadcast,listener,tag);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

                handleFailedResponse(statusCode, headers, errorResponse, sendResponseBroadcast, throwable,listener,tag);


            }

            @Override
            public void onRequestProgress(long current, long total) {
                super.onRequestProgress(current, total);
                if (listener != null) {
                    // The percentage uses long integer math and truncates: 1023 of 2048 bytes
                    // gives 102300 / 2048 = 49, not 50.
                    listener.onProgressResponse((current * 100) / total, current, total);
                }
            }

        };

        bodyEntity.setProgressHandler(asyncResponseHandler);
        SyncClient.setResponseTimeout(timeout);
        SyncClient.post(mcContext,
                url,
                ServerUtils.getRequestHeaders(requestHeaders),
                bodyEntity,
                ContentType.DEFAULT_BINARY.toString(),
                asyncResponseHandler);
    }

    /**
     * Reaches only SyncClient; requests running on client are not affected.
     */
    public void cancelSyncRequest() {
        SyncClient.cancelRequest();
    }

    /**
     * Cancels the requests on client that were started with mcContext and interrupts those already
     * running. GET_File_Request and Download_File_Request call get without a context, and
     * SyncClient requests are left to cancelSyncRequest.
     */
    public void cancelRequest() {

        client.cancelRequests(mcContext, true);
    }

    /**
     * Downloads url into file through client with a FileAsyncHttpResponseHandler, which writes the
     * body to that file and returns the File on success. Headers pass through unchanged, unlike in
     * the download methods below. Without an ErrorCode header of 0 or Success, a completed
     * download is therefore reported as GeneralError.
     */
    public void GET_File_Request(String url,

                                 final File file,
                                 final SendResponseBroadcast sendResponseBroadcast,
                                 final ResponseListener listener,
                                 int timeout,
                                 final String tag) {

        ServerUtils.writeLogRequest(mLog,url, null);

        // setTimeout sets both the connect and the response timeout of client. This replaces the 3
        // s connect timeout from the constructor for later requests as well.
        client.setTimeout(timeout);
        client.get(url, new FileAsyncHttpResponseHandler(file) {

            /**
             * Called when request fails
             *
             * @param statusCode    http response status line
             * @param headers       http response headers
             * @param throwable     returned throwable
             * @param errorResponse the response body, if any
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {

                // Here the error body is the File, so the failure data in ServerResponse is that
                // file rather than a string.
                handleFailedResponse(statusCode, headers, errorResponse, sendResponseBroadcast,throwable,listener,tag);



            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                handleSuccessResponse(headers, response, sendResponseBroadcast,listener,tag);


            }

            @Override
            public void onProgress(long current, long total) {
                super.onProgress(current, total);
                // Uses the same truncating percentage as the upload: 300 of 1000 bytes gives 30.
                if(listener!=null) {
                    listener.onProgressResponse((current * 100) / total, current, total);
                }

            }
        });


    }

    /**
     * Downloads file from web
     *
     * @param url                    file download URL
     * @param file                   destination file
     * @param sendResponseBroadcast
     * @param listener
     * @param tag
     */
    public void Download_File_Request(String url, final File file,
                                      final SendResponseBroadcast sendResponseBroadcast,
                                      final ResponseListener listener,
                                      int timeout, final String tag) {

        ServerUtils.writeLogRequest(mLog,url, null);

        client.setTimeout(timeout);
        // The range handler writes into file and asks the server only for the bytes after what the
        // file already holds.
        client.get(url, new RangeFileAsyncHttpResponseHandler(file) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {
                handleFailedResponse(statusCode, headers, errorResponse, sendResponseBroadcast,throwable,listener,tag);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {

                // Appends ErrorCode: 0 and ErrorMessage: success. Because they come last, they
                // replace any server values with the same names when the headers are put into the
                // map, so the parsed code is 0 and the result is Success.
                handleSuccessResponse(ServerUtils.addSuccessToResponseHeaders(headers),
                        response, sendResponseBroadcast,listener,tag);


            }

            @Override
            public void onProgress(long current, long total) {
                super.onProgress(current, total);
                if(listener!=null) {
                    listener.onProgressResponse((current * 100) / total, current, total);
                }
            }
        });


    }

    /**
     * Downloads file from web
     *
     * @param url                    file download
     * @param file                   destination file
     * @param sendResponseBroadcast
     * @param listener
     * @param tag
     */
    public void Download_File_SyncRequest(String url, final File file,
                                          final SendResponseBroadcast sendResponseBroadcast,
                                          final ResponseListener listener,
                                          int timeout, final String tag) {

        // Same flow as Download_File_Request, but through SyncClient, so its timeout change leaves
        // client untouched.
        ServerUtils.writeLogRequest(mLog,url, null);

        SyncClient.setTimeout(timeout);
        SyncClient.get(url, new RangeFileAsyncHttpResponseHandler(file) {

            /**
             * Called when request fails
             *
             * @param statusCode    http response status line
             * @param headers       http response headers
             * @param throwable     returned throwable
             * @param errorResponse the response body, if any
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {
                handleFailedResponse(statusCode, headers, errorResponse, sendResponseBroadcast,throwable,listener,tag);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {

                handleSuccessResponse(ServerUtils.addSuccessToResponseHeaders(headers),
                        response, sendResponseBroadcast,listener,tag);
            }

            @Override
            public void onProgress(long current, long total) {
                super.onProgress(current, total);
                if(listener!=null) {
                    listener.onProgressResponse((current * 100) / total, current, total);
                }

            }
        });
    }

    /**
     * The cast to Object selects the general overload; without it the call would resolve to this
     * same method and recurse.
     */
    private void handleSuccessResponse(Header[] headers, File response, SendResponseBroadcast sendResponseBroadcast, ResponseListener listener, String tag) {
        handleSuccessResponse(headers, (Object) response, sendResponseBroadcast, listener,tag);
    }

    /**
     * Decodes with the platform default charset, and a null body stays null; the String then goes
     * to the Object overload.
     */
    private void handleSuccessResponse(Header[] headers, byte[] response, SendResponseBroadcast sendResponseBroadcast, ResponseListener listener, String tag) {
        String strResponse = response != null ? new String(response) : null;
        handleSuccessResponse(headers, strResponse, sendResponseBroadcast, listener,tag);
    }

    /**
     * Classifies from the headers. ErrorCode 0, or the literal ErrorCode: Success, gives Success.
     * A missing or unreadable code (-1) gives GeneralError, and any other number, e.g. 17, gives
     * ServiceError. The listener is called before any broadcast.
     */
    private void handleSuccessResponse(Header[] headers, Object objResponseBody, SendResponseBroadcast sendResponseBroadcast, ResponseListener listener, String tag) {

        mLog.advancedLog("Response :: Success::  Headers = " + headers + " ," +
                "ResponseBody = " + objResponseBody );

        int errorCode = -1;
        String errorMsg = "";
        Object responseData = null;
        LinkedHashMap<String, String> responseHeaders = null;
        ServerResponse serverResponse = new ServerResponse();
        // Any exception here resets the code to -1 and the message to "", and keeps whatever
        // header map was already built. For example, a value of Success fails parseInt and leaves
        // -1, and the isSuccessErrorCode check below still turns that into Success.
        try {
            responseHeaders = ServerUtils.getResponseHeaders(headers);
            errorCode = ServerUtils.getResponseErrorCode(responseHeaders);
            errorMsg = ServerUtils.getResponseErrorMessage(responseHeaders);
            responseData = objResponseBody;

        } catch (Exception e) {
            errorCode = -1;
            errorMsg = "";
            responseData = null;
        }

        serverResponse.setServerErrorCode(errorCode);
        serverResponse.setErrorMsg(errorMsg);
        serverResponse.setData(responseData);
        serverResponse.setHeaders(responseHeaders);
        serverResponse.setTag(tag);

        // Checks the raw headers as well, because a textual Success value cannot be parsed into
        // errorCode.
        if (errorCode != 0
                && !ServerUtils.isSuccessErrorCode(headers)) {

            if (errorCode == -1) {

                serverResponse.setState(ServerResponse.ResponseState.GeneralError);
            } else {
                serverResponse.setState(ServerResponse.ResponseState.ServiceError);
            }

            if (listener != null) {
                listener.onFailedResponse(serverResponse);
            }
        } else {
            serverResponse.setState(ServerResponse.ResponseState.Success);
            if (listener != null) {
                listener.onSuccessResponse(serverResponse);
            }
        }


        // When TRUE, the broadcast is sent for successes and failures alike.
        if (sendResponseBroadcast == SendResponseBroadcast.TRUE) {
            sendMessage(serverResponse);
        }


    }

    /**
     * The cast picks the Object overload; without it the call would resolve to this method again.
     */
    private void handleFailedResponse(int statusCode, Header[] headers, File errorResponse, SendResponseBroadcast sendResponseBroadcast, Throwable throwable, ResponseListener listener, String tag) {
        handleFailedResponse(statusCode, headers, (Object) errorResponse, sendResponseBroadcast, throwable, listener,tag);
    }

    /**
     * Decodes the body with the default charset; a null body stays null.
     */
    private void handleFailedResponse(int statusCode, Header[] headers, byte[] errorResponse, SendResponseBroadcast sendResponseBroadcast, Throwable throwable, ResponseListener listener, String tag) {
        String strErrorResponse=errorResponse != null ? new String(errorResponse) : null;
        handleFailedResponse(statusCode, headers, strErrorResponse, sendResponseBroadcast, throwable, listener,tag);
    }


    /**
     * Splits failures by HTTP status. Status 0, where no response status was received, and 504
     * Gateway Timeout become NetworkError; any other status, e.g. 404 or 500, becomes
     * GeneralError. throwable must be non-null, since its message and stack trace build text such
     * as "ErrorCode: 404 : ...".
     */
    private void handleFailedResponse(
            int statusCode,
            Header[] headers,
            Object errorResponse,
            SendResponseBroadcast sendResponseBroadcast,
            Throwable throwable,
            ResponseListener listener, String tag) {

        mLog.advancedLog("handleFailedResponse :: " +
                        "ErrorCode = " + statusCode +
                        " ,Headers = " + headers +
                        " ,ResponseBody = " + errorResponse +
                        " ,throwable = " + throwable
        );


        ServerResponse serverResponse = new ServerResponse();

        serverResponse.setTag(tag);
        // Null headers give a null map here.
        LinkedHashMap<String, String> res_headers = ServerUtils.getResponseHeaders(headers);

        if (statusCode == 0 || statusCode == HttpStatus.SC_GATEWAY_TIMEOUT) {

            serverResponse
                    .setState(ServerResponse.ResponseState.NetworkError)
                    .setErrorMsg("ErrorCode: " + statusCode + " : " + BaseUtils.getErrorMessage(throwable.getMessage(), throwable.getStackTrace()))
                    .setData(errorResponse)
                    .setHeaders(res_headers);
        } else {
            serverResponse
                    .setState(ServerResponse.ResponseState.GeneralError)
                    .setErrorMsg("ErrorCode: " + statusCode + " : " + BaseUtils.getErrorMessage(throwable.getMessage(), throwable.getStackTrace()))
                    .setData(errorResponse)
                    .setHeaders(res_headers);
        }


        if (listener != null) {

            listener.onFailedResponse(serverResponse);
        }

        if (sendResponseBroadcast == SendResponseBroadcast.TRUE) {
            sendMessage(serverResponse);
        }

    }

    /**
     * Puts ServerResponse under the key "response", so ServerResponse must be Serializable or
     * Parcelable for putExtra to accept it. Receivers registered for SERVER_ERROR_BROADCAST with
     * LocalBroadcastManager read it from that key within this app's process.
     */
    private void sendMessage(ServerResponse serverResponse) {
        Intent intent = new Intent(SERVER_ERROR_BROADCAST);
        intent.putExtra("response", serverResponse);
        LocalBroadcastManager.getInstance(mcContext).sendBroadcast(intent);
    }


    /**
     * Decides whether the two handle methods also call sendMessage; only TRUE does.
     */
    public enum SendResponseBroadcast{
        FALSE,
        TRUE
    }


}
