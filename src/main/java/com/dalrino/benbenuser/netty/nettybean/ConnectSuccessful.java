/*
 * Empty marker type with no fields; only its type carries meaning.
 */
package com.dalrino.benbenuser.netty.nettybean;

public class ConnectSuccessful {
}
