package com.hp.mx.portal.VPM;

import java.io.File;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.hp.mx.portal.example.MxPortalExample;
import com.hp.mx.portal.ui.MxLoginBean;

/** Test helper: the example's host part, the config laid out in a folder and initBean called. */
class MxTmPortal {

	final MockHttpServletRequest request = new MockHttpServletRequest();
	final MockHttpServletResponse response = new MockHttpServletResponse();
	final MxLoginBean login = new MxLoginBean();
	final MxTmBase base = new MxTmBase();
	final String root;

	MxTmPortal(File dir) throws Exception {
		root = MxPortalExample.layOut(dir);
		base.initBean(request, response, login);
	}
}
