/*
 * One hot question: its id, the name shown and the url it opens.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 热门问题
 */
public class TopProblemInfo implements Serializable {
    public String id;
    public String name;
    public String url;
}
