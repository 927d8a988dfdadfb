package gz.demo.trade.personal.activity;

import gz.demo.trade.ClassificationActivity;

/**
 * 我的发布：没有isType，ClassificationActivity按登录用户的uid列出商品
 */
public class MyLaunch extends ClassificationActivity {
}
