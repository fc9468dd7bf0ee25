/*
 * A wizard page bean for customizing a scan: initBean keeps the shared MxTmBase and passes the
 * login bean and RES_FILE to the inherited initialize; it has no other behaviour.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Customizes a scan.
 */
public class MxTmCustomizeScan extends MxBean {

  private MxTmBase baseBean;

  public static final String RES_FILE = "com.hp.mx.portal.VPM.res.tm_customize_scan";

  public void initBean(HttpServletRequest request,
                       HttpServletResponse response,
                       MxLoginBean loginBean,
                       MxTmBase base)
  {
    this.baseBean = base;

    initialize(loginBean, RES_FILE);
  }



}
