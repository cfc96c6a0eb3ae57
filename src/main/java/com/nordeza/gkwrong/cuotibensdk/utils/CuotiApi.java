package com.nordeza.gkwrong.cuotibensdk.utils;

import com.nordeza.gkwrong.utils.Api;

/** The notebook's name for the server addresses: the same fields as Api, so MyApp.init switches what ApiClient reads. */
public class CuotiApi extends Api {
}
