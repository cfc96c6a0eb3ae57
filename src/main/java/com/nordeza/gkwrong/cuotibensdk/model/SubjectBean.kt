package com.nordeza.gkwrong.cuotibensdk.model

/** A subject of a grade in getGradesWithSubjects; no field of it is read. */
class SubjectBean
