package com.quavetor.router.model;

/**
* Used as the key when building a Map of Subscribed channel values.
*/
public interface ISubscribableIdentity
{
    
}
