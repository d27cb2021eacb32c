package com.valnoto.yyb.me.user;

import java.io.Serializable;

/**
 * The user's real-name contact info as the server returns it (parsed by fastjson in UserRequest).
 */
public class UserRealItem implements Serializable {
}
