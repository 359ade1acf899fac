/*
 * Unchecked exception with no message or fields of its own.
 */
package com.jalbefen.core.exception;

/**
 * 演示模式异常
 */
public class DemoModeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
}
