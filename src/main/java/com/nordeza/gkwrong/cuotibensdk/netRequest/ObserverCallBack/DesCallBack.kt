package com.nordeza.gkwrong.cuotibensdk.netRequest.ObserverCallBack

/**
 * Result callback. success receives the value and failed receives the error (the members of the
 * app's requestNet.DesCallBack, so requestNet.Destiny delivers to it).
 */
interface DesCallBack<T> : com.nordeza.gkwrong.requestNet.DesCallBack<T>
