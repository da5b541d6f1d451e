package com.solvidor.infrastructure.utils;

/**
 * A checked exception with an optional message. Base64Coder_solvidor throws IllegalArgumentException
 * instead.
 */
public class Base64DecoderException extends Exception {
    public Base64DecoderException(){}
    public Base64DecoderException(String message){
        super(message);
    }
}
