/*
 * Endpoint addresses. Most are built by appending an op and a query pair to HOME; CHECKVERSION,
 * SHOPVIPCARD, SHOPINCOME and CASHHOME are full addresses of their own. Every field is a static
 * final concatenation of constants, so Java inlines the values into the classes that use them.
 * After editing one, those classes must be recompiled too.
 */
package com.talnono.vvuser.tools;

/**
 * Several names share one query. FRIENDCARDRECORD equals ALLCOST, BORROWDETAILS equals
 * BORROWOUTDETAILS, and MYWALLET equals WALLET, so editing one does not change the other.
 * CHANGEPICS adds isandroid=1 to its query.
 */
public class Urls {

	
	/**
	 * The trailing "?" is required, because every HOME-based constant appends its query directly
	 * after it.
	 */
	public static final String HOME = "https://api.example/api.php?";

	
	/**
	 * 登陆
	 */
	public static final String LOGIN = HOME + "op=user_login&a=Login"; // 登陆
	
	/**
	 * 发送验证码
	 */
	public static final String SENDMESSAGE =HOME + "op=shop_register&a=SendverifyCode";
	
	
	/**
	 * 验证验证码
	 */
	public static final String VALICODE =HOME + "op=shop_register&a=VerifyCode";
	
	/**
	 *检查版本更新
	 */
	public static final String CHECKVERSION = "https://api.example/upload/app/version.php?action=vvuser";
	
	
	/**
	 * 首页广告地图接口
	 */
	public static final String HOMESHOP = HOME +"op=user_page&a=ShopMap";
	
	/**
	 * 微信登陆
	 */
	public static final String WXLOGIN = HOME + "op=user_login&a=WeixinLogin";
	
	/**
	 * 微信登陆未绑定
	 */
	public static final String WXLOGIN_BIND=HOME + "op=user_login&a=BangDing";
	
	/**
	 * 自动登陆
	 */
	public static final String AUTOLOGIN = HOME + "op=user_login&a=AutoLogin";
	
	/**
	 * 每日消息
	 */
	public static final String HOMEMESSAGE = HOME + "op=user_notice&a=FirstPage";
	
	/**
	 * 查询本人次数卡信息
	 */
	public static final String USERINFO = HOME + "op=user_info&a=SelfInfo";
	
	/**
	 * 侧边栏信息
	 */
	public static final String LEFTINFO = HOME + "op=user_info&a=LeftMenu";
	
	/**
	 * 系统通知
	 */
	public static final String SYSTEMMESSAGE = HOME + "op=user_notice&a=SystemNotice";
	
	/**
	 * 欠条通知
	 */
	public static final String BORROWMESSAGE = HOME + "op=user_notice&a=CardNotice";
	
	
	/**
	 * 我的次数卡
	 */
	public static final String MYVIPCARD = HOME + "op=user_info&a=MyCard";
	
	
	/**
	 * 修改头像
	 */
	public static final String CHANGEPICS = HOME + "op=user_info&a=UploadHeadic&isandroid=1";
	
	
	/**
	 * 修改昵称
	 */
	public static final String CHANGENAME = HOME + "op=user_info&a=UpdateNickname";
	
	
	/**
	 * 修改手机号
	 */
	public static final String CHANGEPHONE = HOME + "op=user_info&a=UpdatePhone";
	
	
	/**
	 * 次数卡明细
	 */
	public static final String CARDDETAILS = HOME + "op=user_info&a=CardDetail";
	
	/**
	 * 次数卡中消费
	 */
	public static final String COSTITEMDETAILS = HOME + "op=user_info&a=DetailCom";
	
	
	/**
	 * 累计债权
	 */
	public static final String PROFITS = HOME + "op=user_info&a=TotalBonus";
	
	/**
	 * 全部消费
	 */
	public static final String ALLCOST = HOME + "op=user_info&a=ComDetail";
	
	
	/**
	 * 全部债权
	 */
	public static final String ALLPROFIT = HOME + "op=user_info&a=DebtDetail";
	
	
	/**
	 * 全部充值
	 */
	public static final String ALLCHARGE = HOME + "op=user_info&a=RchargeDtail";
	
	/**
	 * 绑定微信
	 */
	public static final String BINDWX = HOME + "op=user_info&a=BangDing";
	
	
	/**
	 * 解除绑定
	 */
	public static final String  UNBINDWX = HOME + "op=user_info&a=UnBang";
	
	
	/**
	 * 退出登录
	 */
	public static final String EDITACCOUNT = HOME + "op=user_info&a=EditAccount";
	
	
	/**
	 * 商铺收款
	 */
	public static final String SHOPCARD = HOME + "op=user_cardinfo&a=GetCard";

	/**
	 * Uses the same op and a as SHOPCARD, but on its own base address instead of HOME.
	 */
	public static final String SHOPVIPCARD = "https://backend.example/api.php?op=user_cardinfo&a=GetCard";

	/**
	 * 收款页面信息
	 */
	public static final String VIPPAYINFO = HOME + "op=user_cardinfo&a=CollectePage";
	
	
	/**
	 * 收款
	 */
	public static final String VIPPAYS = HOME + "op=user_cardinfo&a=ColleceMoney";
	
	
	/**
	 * 添加账号
	 */
	public static final String ADDACCOUNT = HOME + "op=user_info&a=AddAccount";
	
	
	/**
	 * 绑定次数卡
	 */
	public static final String HANDLECARD = HOME + "op=user_cardinfo&a=AddVip";
	
	
	/**
	 * 绑定次数卡详情
	 */
	public static final String HANDLECARDDETAILS = HOME + "op=user_info&a=DetailCard";
	
	
	/**
	 * 校对次数卡
	 */
	public static final String CHECKCARD = HOME +"op=user_cardinfo&a=IsSureCard&key=YOUR_API_KEY";
	
	
	/**
	 * 消费页面
	 */
	public static final String BUYSHOP = HOME +"op=user_info&a=BuyShop";
	
	
	/**
	 * 向消费卡转账转账
	 */
	public static final String FRIENDCARD = HOME + "op=user_cardinfo&a=FirendLists";
	
	
	/**
	 * 好友次数卡详情
	 */
	public static final String FRIENDCARDDETAILS = HOME + "op=user_cardinfo&a=FirendCardDetail";
	
	
	/**
	 * 赠送好友消费卡扣费
	 */
	public static final String FRIENDCARDCOST = HOME + "op=user_cardinfo&a=FirendDebitDetail";
	
	
	/**
	 * 好友消费记录
	 */
	public static final String FRIENDCARDRECORD = HOME + "op=user_info&a=ComDetail";
	
	
	/**
	 * 借款首页
	 */
	public static final String BORROWCARD = HOME + "op=user_cardinfo&a=DebitPage";
	
	
	/**
	 * 删除好友次数卡
	 */
	public static final String DELETEFRIENDCARD = HOME + "op=user_cardinfo&a=DelFriendCard";
	/**
	 * Like its neighbours, this uses the user_cardinfo op group on HOME.
	 */
	public static final String FRIENDCARDLIST = HOME + "op=user_cardinfo&a=FirendVipList";
	/**
	 * Also in the user_cardinfo op group, with the DelOrder action.
	 */
	public static final String DELETEHANDLEPOST = HOME + "op=user_cardinfo&a=DelOrder";
	
	
	/**
	 * 总出欠条
	 */
	public static final String BORROWCARDOUT = HOME + "op=user_info&a=DebitOutCom";
	
	
	/**
	 * 总进欠条
	 */
	public static final String BORROWCARDIN = HOME + "op=user_info&a=DebtCom";
	
	
	/**
	 * 转让记录明细
	 */
	public static final String BORROWDETAILS = HOME + "op=user_info&a=DebtOutDetail";
	
	/**
	 * 出借明细
	 */
	public static final String BORROWOUTDETAILS = HOME + "op=user_info&a=DebtOutDetail";
	
	
	/**
	 * 进借明细
	 */
	public static final String BORROWCARDINDETAILS = HOME + "op=user_info&a=DebtInDetail";
	
	
	/**
	 * 新借款确认
	 */
	public static final String SUREDEBT = HOME + "op=user_cardinfo&a=IsSureDebt";
	
	
	/**
	 * 借款
	 */
	public static final String BORROWCARDSUBMIT = HOME + "op=user_cardinfo&a=SubmitDebit";
	
	
	/**
	 * 转账记录
	 */
	public static final String WALLETRECORD = HOME + "op=user_mywallet&a=WbalanceRecord";
	
	/**
	 * 我的钱包
	 */
	public static final String MYWALLET = HOME + "op=user_mywallet&a=MyWbalance";

	
	/**
	 * 我的钱包前页面
	 */
	public static final String WALLET = HOME + "op=user_mywallet&a=MyWbalance";
	
	/**
	 * 我的钱包充值
	 */
	public static final String WALLETCHARGE = HOME + "op=user_mywallet&a=Recharge";
	
	
	/**
	 * 转账记录明细
	 */
	public static final String WALLETRECORDDETAILS = HOME + "op=user_mywallet&a=WbanDetail";
	
	
	/**
	 * 收到的次数卡和收款确定
	 */
	public static final String USERSCAN = HOME + "op=user_cardinfo&a=ScanCode";
	
	
	/**
	 * 推送
	 */
	public static final String PUSHMESSAGE = HOME + "op=push_message&a=push";
	

	/**
	 * 次数卡续费
	 */
	public static final String RENEWHOME = HOME + "op=user_cardinfo&a=VipGather";
	

	/**
	 * 次数卡续费
	 */
	public static final String RENEWSUBMIT = HOME + "op=user_cardinfo&a=SubmitGather";


	/**
	 * 商家收益
	 */
	public static final String SHOPINCOME = "https://backend.example/api.php?op=user_cardinfo&a=ShopInfo";


	/**
	 * 我的钱包首页
	 */
	public static final String CASHHOME = "https://backend.example/api.php?op=user_info&a=CashPage";

	/**
	 * 提现
	 */
	public static final String SUBMITCASH = HOME + "op=user_info&a=cashout";


	/**
	 * 商家详情
	 */
	public static final String SHOPINFO = HOME + "op=user_page&a=ShopInfo";

}
