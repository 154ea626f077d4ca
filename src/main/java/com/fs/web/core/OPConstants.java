/*
 * Holds the string values of the op request parameter. Every value starts with fs_, and each group
 * shares a longer prefix such as fs_u_ or fs_it_. FSDispatcher routes on those prefixes with
 * startsWith, so a new op must begin with the prefix of the handler meant to receive it.
 */
package com.fs.web.core;

public class OPConstants {
	private OPConstants() {

	}

	/**
	 * Names the parameter itself, although the dispatchers shown read the literal "op" rather than
	 * this constant.
	 */
	public static final String OP = "op";

	// db与server工作流前缀
	public static final String FS_PREFIX = "fs_";

	public static final String USER_PREFIX = "fs_u_";

	// 登录
	public static final String LOGIN = "fs_u_login";

	// 注销
	public static final String LOGOUT = "fs_u_logout";

	// 登录用户信息
	public static final String PROFILE = "fs_u_profile";

	// 初始化树
	public static final String INITTREE_PREFIX = "fs_it_";

	// 显示所有工作流节点
	public static final String INITTREE_ALL = "fs_it_all";

	// 显示本工作流中可用的节点
	public static final String INITTREE_FACE = "fs_it_face";
	
	//显示所有工作流
	public static final String INITTREE_DB="fs_it_db";

	// 工作流处理
	public static final String PROCESS_PREFIX = "fs_p_";

	// 提交数据
	public static final String PROCESS_DATA = "fs_p_data";

	// 生成工作流图片
	public static final String PROCESS_IMAGE = "fs_p_image";

	
	// 开始执行工作流
	public static final String PROCESS_START = "fs_p_start";

	// 暂停执行工作流
	public static final String PROCESS_HANG = "fs_p_hang";
	
	// 中止执行工作流
	public static final String PROCESS_STOP = "fs_p_stop";

	// 节点处理
	public static final String NODE_PREFIX = "fs_n_";

	// 获取已办结的节点ID
	public static final String NODE_FINISHED = "fs_n_finished";
	
	//工作流嵌入到报表中
	public static final String EMBED_PREFIX="fs_emb_";
	//显示本工作流在一个报表中
	public static final String EMBED_REPORTLET="fs_emb_reportlet";
	//显示工具栏
	public static final String EMBED_TOOLBAR="fs_emb_toolbar";
	
}
