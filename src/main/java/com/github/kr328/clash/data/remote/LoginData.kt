package com.github.kr328.clash.data.remote

// --- 数据类定义 ---

data class LoginData(
    val token: String?,
    val auth_data: String?,
    val is_admin: Int?
)
