package edu.sydario.myworld.util;

import java.io.IOException;

/**
 * Network error that keeps the address it occurred on.
 */
public final class NetworkIOException
  extends IOException
  {
  private final String _address;

  /*****************************************************************************
   * Store the exception and address so that it can be used later on.
   *
   * @param exception   exception to make this one more informative about
   * @param address     address that the error occurred on, could be useful
   */
  public NetworkIOException(Exception exception, String address)
    {
    // The message is the wrapped exception's toString. Its stack trace replaces this one's, and
    // the wrapped exception is not recorded as the cause.
    super(exception.toString());
    setStackTrace(exception.getStackTrace());
    // The address is stored exactly as given and is not checked.
    _address= address;
    }

  /*****************************************************************************
   * Where the error occurred.
   *
   * @return  address like IP XXX.XXX.XXX.XXX
   */
  public String getAddress()
    { return _address; }

  }
