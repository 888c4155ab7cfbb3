package com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses;

/**
 * This is a response body read by Gson. No member of it is read.
 */
public class TestDataResponse {
}
