package com.valnoto.yyb.framework.server;

import java.io.Serializable;

/**
 * @Description: HTTP请求返回的JSon解析
 */

public class BaseCallModel implements Serializable {
  // 是否成功
  public boolean success;
  // 错误信息或者Json串
  public String msg;
  // Java 对象
  public Object obj;

  /**
   * Extra payload beside obj. It is typed Object, so readers must cast it.
   */
  public Object attributes;

}
