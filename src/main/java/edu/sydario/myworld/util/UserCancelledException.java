package edu.sydario.myworld.util;

/**
 * Exception thrown to indicate that the user of a GUI client has cancelled
 * the operation.
 */
public final class UserCancelledException extends Exception
{
    /**
     * Runtime exception class that functions as an alternative to the
     * checked exception class.
     */
    public final class Runtime extends RuntimeException
    {
    }
}
