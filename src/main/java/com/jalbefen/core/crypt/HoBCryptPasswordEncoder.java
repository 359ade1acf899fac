package com.jalbefen.core.crypt;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * BCrypt 密码加密
 */
public class HoBCryptPasswordEncoder extends BCryptPasswordEncoder {
}
