/*
 * Catches any exception that escapes a controller method and logs the request method and URI with
 * the stack trace beneath a separator line. It then answers with a status-only response that has
 * no body.
 */
package com.cts.nuts.enterprise.server.rest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class AppErrorHandler {

    private static final Logger LOG = LoggerFactory.getLogger(AppErrorHandler.class);

    @ExceptionHandler(Exception.class)
    public ResponseEntity<Object> handle(Exception ex, HttpServletRequest request, HttpServletResponse response) {
        LOG.error("");
        LOG.error("---------------------------------------------------------------------------------");
        LOG.error("error processing request : [" + request.getMethod() + "] " + request.getRequestURI(), ex);
        // A NullPointerException is reported as 400 Bad Request; any other exception becomes 500,
        // and neither response has a body.
        if (ex instanceof NullPointerException) {
            return new ResponseEntity(HttpStatus.BAD_REQUEST);
        }
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
    }
}
