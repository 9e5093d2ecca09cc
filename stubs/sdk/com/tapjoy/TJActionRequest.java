// Stand-in for the Tapjoy SDK's TJActionRequest: the type of a placement's reward or purchase request.
package com.tapjoy;

public interface TJActionRequest
{
}
