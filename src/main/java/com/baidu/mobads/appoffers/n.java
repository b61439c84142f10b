package com.baidu.mobads.appoffers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Fetches the url on a background thread and reports the response, or the
 * failure, to the JS bridge as events.
 */
class n extends Thread {

  // JS bridge the events are fired on
  final JsInterface bridge;
  // url to fetch
  final String url;
  // event fired with the response body
  final String successEvent;
  // event fired on a connect or read timeout
  final String timeoutEvent;
  // event fired on any other failure
  final String errorEvent;
  // total timeout, split between connecting and reading
  final int timeout;

  n(JsInterface bridge, String url, int timeout, String successEvent,
      String timeoutEvent, String errorEvent) {
    this.bridge = bridge;
    this.url = url;
    this.timeout = timeout;
    this.successEvent = successEvent;
    this.timeoutEvent = timeoutEvent;
    this.errorEvent = errorEvent;
  }

  @Override
  public void run() {
    BufferedReader reader = null;
    StringBuilder builder = new StringBuilder();

    try {
      // Half of the timeout for connecting, half for reading
      HttpURLConnection connection = com.baidu.mobads.appoffers.a.b.a(bridge.getContext(),
          this.url, this.timeout / 2, this.timeout / 2);
      connection.connect();

      // read response by BufferedReader
      reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      String line;
      while ((line = reader.readLine()) != null) {
        builder.append(line);
      }

      com.baidu.mobads.appoffers.a.c.a(new Object[]{});
      if (connection.getContentLength() < 0) {
        throw new Exception("ContentLength:" + connection.getContentLength());
      }
      bridge.fireEvent(successEvent, builder.toString());

      // connect timeout
    } catch (ConnectTimeoutException e) {
      bridge.fireEvent(timeoutEvent, e.getMessage());
      com.baidu.mobads.appoffers.a.c.a(e);

      // socket timeout
    } catch (SocketTimeoutException e) {
      bridge.fireEvent(timeoutEvent, e.getClass().getName());
      com.baidu.mobads.appoffers.a.c.a(e);

      // any other failure, including a missing content length
    } catch (Exception e) {
      bridge.fireEvent(errorEvent, e.getMessage());
      com.baidu.mobads.appoffers.a.c.a(e);

      // close the BufferedReader
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          com.baidu.mobads.appoffers.a.c.a(e);
        }
      }
    }
  }
}
