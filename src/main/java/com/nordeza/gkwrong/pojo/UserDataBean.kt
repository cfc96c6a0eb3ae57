package com.nordeza.gkwrong.pojo

/**
 * user/baseDetail's answer: the user's mobile and the student's grade id.
 */
data class UserDataBean(val user: User) {
    data class User(val mobile: String?, val student: Student)
    data class Student(val grade_id: String)
}
