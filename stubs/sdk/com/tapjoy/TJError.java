// Stand-in for the Tapjoy SDK's TJError: the type of a failed placement request (the stand-in's requests do not fail).
package com.tapjoy;

public class TJError
{
}
