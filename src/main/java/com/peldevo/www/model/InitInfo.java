package com.peldevo.www.model;

/**
 * Init相关信息
 */
public class InitInfo {
}
