/*
 * Empty JCommonService subclass; all behavior comes from that JPush base.
 */
package com.solnovia.waterAffairs.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
