package com.nordeza.gkwrong.pojo

/** user/updateUser_pro's answer; no field of it is read. */
class BindingErrBean
