package com.gallavio.storage;

import com.obrono.Utility.G9Log;
import com.obrono.gcloudbackup.BaseActivity;

/**
 * The type Custom exceptions.
 */
public class CustomExceptions extends Exception
{
    private static final long serialVersionUID = 1L;
    String Message;
    int ErrorCode;
    String ExceptionSource;
    G9Log oG9Log;

    public CustomExceptions()
    {
        // This constructor has no source argument, so ExceptionSource stays null. The error code
        // defaults to 101, the same as the message-only constructor.
        Message = "Unknown exception occured, please check the stacktrace";
        ErrorCode = 101;
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(BaseActivity.class);
        // Every constructor writes a log entry when it runs, so creating the exception logs even
        // if it is never thrown.
        oG9Log.Log("CustomExceptions:: " + "Unknown exception occured, please check the stacktrace");
    }

    /**
     * Instantiates a new Custom exceptions.
     *
     * @param sError            the s error
     * @param sExceptionSource  the s exception source
     */
    public CustomExceptions(String sError, String sExceptionSource)
    {
        // Only this constructor fills Message, so getError() returns null for every other
        // constructor.
        super(sError);

        Message = sError;

        ErrorCode = 101;

        oG9Log = new G9Log();
        oG9Log.prepareLogSession(BaseActivity.class);
        oG9Log.Log("CustomExceptions:: " + sExceptionSource + ":: " + sError);
    }

    /**
     * Instantiates a new Custom exceptions.
     *
     * @param nErrorCode        the n error code
     * @param sExceptionSource  the s exception source
     */
    public CustomExceptions(int nErrorCode, String sExceptionSource)
    {
        // getMessage() is empty here; the error code and source carry the information instead.
        super("");
        ErrorCode = nErrorCode;
        ExceptionSource = sExceptionSource;

        oG9Log = new G9Log();
        oG9Log.prepareLogSession(BaseActivity.class);
        oG9Log.Log("CustomExceptions:: " + sExceptionSource + "(" + String.valueOf(nErrorCode) + ")");
    }

    /**
     * Instantiates a new Custom exceptions.
     *
     * @param e                 the e
     * @param nErrorCode        the n error code
     * @param sExceptionSource  the s exception source
     */
    public CustomExceptions(Exception e, int nErrorCode, String sExceptionSource)
    {
        super("");
        ErrorCode = nErrorCode;
        ExceptionSource = sExceptionSource;

        // e must be non-null and have at least one stack frame, because frame 0 is logged.
        StackTraceElement[] ele = e.getStackTrace();

        oG9Log = new G9Log();
        oG9Log.prepareLogSession(BaseActivity.class);
        oG9Log.Log(sExceptionSource + " " + ele[0].toString());
        oG9Log.Log(sExceptionSource + " " + e);
    }

    /**
     * Gets error.
     *
     * @return the error
     */
    public String getError()
    {
        return Message;
    }

    /**
     * Gets error code.
     *
     * @return the error code
     */
    public int getErrorCode()
    {
        return ErrorCode;
    }

    /**
     * Gets exception source.
     *
     * @return the exception source
     */
    public String getExceptionSource()
    {
        // This is null for the two constructors that do not store a source.
        return ExceptionSource;
    }
}
