package com.valnoto.yyb.framework.model;

/**
 * Common base type of the local data models.
 */
public class BaseModel {
}
