package com.nordeza.gkwrong.cuotibensdk.model

import java.io.Serializable

/** A label of a searched question; no field of it is read. */
class Difficulty : Serializable
