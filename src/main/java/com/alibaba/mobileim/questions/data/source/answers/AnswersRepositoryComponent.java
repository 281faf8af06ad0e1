/*
 * Dagger component contract that exposes the AnswersRepository built from the answers, application
 * and user-id modules. QuestionsMediator keeps one such component per user id.
 */
package com.alibaba.mobileim.questions.data.source.answers;

import com.alibaba.mobileim.questions.ApplicationModule;
import com.alibaba.mobileim.questions.UserIdModule;

import dagger.Component;

import javax.inject.Singleton;

/**
 * 根据 AnswersRepositoryModule 来使用Dagger生成 Answers数据仓库的实例。
 * Dagger使用从 AnswersRepositoryModule 所做的注释来获取依赖实例
 * 注意，本组件的实例的生命周期与Application的生命周期相同。
 */
@Singleton
@Component(modules = {AnswersRepositoryModule.class, ApplicationModule.class, UserIdModule.class})
public interface AnswersRepositoryComponent {

    AnswersRepository getAnswersRepository();
}
