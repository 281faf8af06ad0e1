package com.ali.user.mobile.rpc.exception;

/**
 * A call to the account service that could not be answered.
 */
public class RpcException extends Exception {

    public RpcException(String message) {
        super(message);
    }
}
