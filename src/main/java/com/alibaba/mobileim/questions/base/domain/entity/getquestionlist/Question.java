/*
 * Wraps one CardContent as an item of a question list, tagged with a card type and a source value.
 * Both are stored and returned without checks.
 */
package com.alibaba.mobileim.questions.base.domain.entity.getquestionlist;

import java.io.Serializable;

public class Question implements Serializable {
    /**
     * Boxed, so it reads as null when unset, while source, being a primitive int, reads as 0.
     */
    private Integer cardType;

    private CardContent cardContent;

    private int source;

    public Integer getCardType() {
        return cardType;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    public CardContent getCardContent() {
        return cardContent;
    }

    public void setCardContent(CardContent cardContent) {
        this.cardContent = cardContent;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
