package cn.ixsario.ui.my;

import cn.ixsario.ui.BaseReceiverAct;

/**
 * <p>
 * 我的粉丝
 * </p>
 * 
 * 
 */
public class MyFollowerAct extends BaseReceiverAct
{

}
