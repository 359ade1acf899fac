/*
 * Holds a reply envelope read by Jackson: a return code, a message and a payload whose type T
 * varies by message.
 */
package com.jalbefen.core.util;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class HsfReceiveResult<T>{

	/**
	 * 返回码
	 */
	@JsonProperty("RetCode")
	private String retCode;

	/**
	 * 返回消息描述
	 */
	@JsonProperty("message")
	private String message;

	/**
	 * 回复的核心消息串，各转数类型消息结构不一样
	 */
	@JsonProperty("DataRows")
	private T dataRows;
}
