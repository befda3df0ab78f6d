package com.renvelin.rocket;

/**
 * Implemented by RocketApiBase, so subclasses use these codes unqualified. Codes 1 to 21 carry the
 * same numbers as the DOMException codes of the same names.
 */
public interface RocketError {

	// 尚未定义错误
	public final static int UNKNOWN_ERR = 0;

	// 出现 IndexSizeError 的原因
	public final static int INDEX_SIZE_ERR = 1;

	// Occurred when below-minimum capacity for an API is required
	public final static int DOMSTRING_SIZE_ERR = 2;

	// 出现 HierarchyRequestError 的原因
	public final static int HIERARCHY_REQUEST_ERR = 3;

	// 错误的上下文文档
	public final static int WRONG_DOCUMENT_ERR = 4;

	// 无效的字符
	public final static int INVALID_CHARACTER_ERR = 5;

	// 无数据允许
	public final static int NO_DATA_ALLOWED_ERR = 6;

	// 无修改允许
	public final static int NO_MODIFICATION_ALLOWED_ERR = 7;

	// Occurred when something (maybe feature) cannot be found.
	public final static int NOT_FOUND_ERR = 8;

	// Occurred when API is not supported.
	public final static int NOT_SUPPORTED_ERR = 9;

	// attribute in use with another element
	public final static int INUSE_ATTRIBUTE_ERR = 10;

	// 对象处于一个错误状态
	public final static int INVALID_STATE_ERR = 11;

	// 语法错误
	public final static int SYNTAX_ERR = 12;

	// 无效的 modification 错误
	public final static int INVALID_MODIFICATION_ERR = 13;

	// 无效的 namespace 错误
	public final static int NAMESPACE_ERR = 14;

	// 无效的 Access 错误
	public final static int INVALID_ACCESS_ERR = 15;

	// 无效的验证错误
	public final static int VALIDATION_ERR = 16;

	// 类型不匹配错误
	public final static int TYPE_MISMATCH_ERR = 17;

	// The Application does not have permission to call this service
	public final static int SECURITY_ERR = 18;

	// 网络错误
	public final static int NETWORK_ERR = 19;

	// 客户中止
	public final static int ABORT_ERR = 20;

	// JavaScript Timeout has reached
	public final static int TIMEOUT_ERR = 21;

	// 无效的 assignment of a value to an attribute
	public final static int INVALID_VALUES_ERR = 22;

	/**
	 * 100 lies outside the 0 to 22 range above. Codes are compared by value, so a new code must
	 * not reuse a number.
	 */
	public static final int IO_ERROR = 100;

}
