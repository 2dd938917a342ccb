package com.sedmelluq.discord.lavaplayer.tools.http;

import net.velrolin.libs.apache.http.HttpResponse;
import net.velrolin.libs.apache.http.client.methods.HttpUriRequest;
import net.velrolin.libs.apache.http.client.protocol.HttpClientContext;

/**
 * Listener class for HTTP request and context callbacks
 */
public interface HttpContextFilter {
  /**
   * Called when the context is first opened
   * @param context The http context
   */
  public void onContextOpen(HttpClientContext context);

  /**
   * Called when the context is closed
   * @param context The http context
   */
  public void onContextClose(HttpClientContext context);

  /**
   * Called when a request is made
   * @param context The http context in use
   * @param request The request object
   * @param isRepetition Whether this is the first time this request was executed, or a repeat
   */
  public void onRequest(HttpClientContext context, HttpUriRequest request, boolean isRepetition);

  /**
   * Called when a request returns a response
   * @param context The http context in use
   * @param request The request object
   * @param response The response received
   * @return Whether to repeat the request or not
   */
  public boolean onRequestResponse(HttpClientContext context, HttpUriRequest request, HttpResponse response);

  /**
   * Called when a request throws an exception
   * @param context The http context in use
   * @param request The request object
   * @param exception The exception thrown
   * @return Whether to retry the request or not
   */
  public boolean onRequestException(HttpClientContext context, HttpUriRequest request, Throwable exception);
}
