/*
 * Carries an API call's outcome as either an ApiException or a payload of type T. The no-argument
 * constructor leaves both fields null.
 */
package com.mivolin.zainmalonga.mivolin_app.services.api;

/**
 * API has three possible outcomes: exception, no data, or data
 */
public class ApiDataWrapper<T>
{
    private ApiException apiException;
    private T apiData;

    public ApiDataWrapper() { }

    public ApiDataWrapper(T data) { apiData = data; }

    public ApiDataWrapper(ApiException exception) { apiException = exception; }

    public ApiException getApiException()
    {
        return apiException;
    }

    public void setApiException(ApiException apiException)
    {
        this.apiException = apiException;
    }

    public T getApiData()
    {
        return apiData;
    }

    public void setApiData(T apiData)
    {
        this.apiData = apiData;
    }

    /**
     * Looks only at the exception field, so a false result can still come with null data.
     */
    public boolean hasException()
    {
        return (apiException != null);
    }
}
