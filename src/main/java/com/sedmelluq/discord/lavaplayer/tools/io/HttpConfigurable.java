package com.sedmelluq.discord.lavaplayer.tools.io;

import java.util.function.Consumer;
import java.util.function.Function;

import net.velrolin.libs.apache.http.client.config.RequestConfig;
import net.velrolin.libs.apache.http.impl.client.HttpClientBuilder;

/**
 * An object that can make changes to the Http Configuration
 */
public interface HttpConfigurable {
  /**
   * Apply a function that will alter each request made by this resource
   * @param configurator A modifier function
   */
  void configureRequests(Function<RequestConfig, RequestConfig> configurator);

  /**
   * Apply a function that will alter the details of request creation performed by this resource
   * @param configurator A modifier function
   */
  void configureBuilder(Consumer<HttpClientBuilder> configurator);
}
