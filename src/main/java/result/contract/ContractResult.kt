package result.contract

/**
 * The result of a contract that is known without launching an activity.
 */
class ContractResult<T>(val value: T)
